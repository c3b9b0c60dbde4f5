-- Sample data for the TS server stand-in (TsServer); the tables are created by Procedures.SCHEMA.
-- {HTTP} becomes the stand-in's own HTTP address when the file is loaded.
INSERT INTO usuarios(usuario, nombre, password, supervisor) VALUES
    (100, 'Laura Méndez', '1234', TRUE),
    (200, 'Carlos Ruiz', 'abcd', FALSE),
    (201, 'Ana Torres', 'qwer', FALSE);

INSERT INTO plantas(planta, nombre_planta) VALUES
    (1, 'Planta Norte'),
    (2, 'Planta Sur');

INSERT INTO contratos(contrato, planta, nombre_cliente, nombre_responsable, fecha_inicio, estado_actual, descripcion_servicio) VALUES
    (1001, 1, 'Autopartes del Bajío', 'Jorge Salinas', TIMESTAMP '2024-01-15 10:30:00', 'Abierto', 'Inspección y selección de soportes estampados'),
    (1002, 2, 'Metalúrgica del Sol', 'Patricia Gómez', TIMESTAMP '2024-03-02 08:00:00', 'Cerrado', 'Retrabajo de bridas con porosidad'),
    (1003, 1, 'Plásticos Reyes', 'Miguel Ortiz', TIMESTAMP '2024-05-20 14:15:00', 'Suspendido', 'Revisión de tapas deformadas');

INSERT INTO partes(parte, contrato, numero_parte, nombre_parte, descripcion_problema) VALUES
    (501, 1001, 'AB-100', 'Soporte de motor', 'Rebaba en las orillas'),
    (502, 1001, 'AB-200', 'Bisagra de puerta', 'Rayones en la superficie'),
    (503, 1002, 'MS-10', 'Brida de escape', 'Porosidad en la soldadura'),
    (504, 1003, 'PR-7', 'Tapa de depósito', 'Deformación por temperatura');

INSERT INTO hojas(hoja, parte, clave, descripcion, nombre_registra, fecha_registro, compartida, requiere_calibracion, piezas, equipo_herramienta, equipo_seguridad, instrucciones, informacion_autorizacion) VALUES
    (1, 501, 'HI-0001', 'Inspección visual de rebaba', 'Laura Méndez', TIMESTAMP '2024-01-20 08:00:00', FALSE, FALSE, 50, 'Lima plana, lupa', 'Guantes, lentes de seguridad', 'Revisar las cuatro orillas y retirar la rebaba con la lima.', 'Autorizó Jorge Salinas'),
    (2, 501, 'HI-0002', 'Inspección de rebaba (revisión 2)', 'Laura Méndez', TIMESTAMP '2024-02-10 09:30:00', TRUE, TRUE, 100, 'Lima plana, calibrador', 'Guantes, lentes de seguridad', 'Medir el espesor con el calibrador y retirar la rebaba.', 'Autorizó Jorge Salinas'),
    (3, 503, 'HI-0003', 'Selección de bridas con porosidad', 'Laura Méndez', TIMESTAMP '2024-03-05 11:00:00', FALSE, FALSE, 30, 'Lámpara de inspección', 'Guantes, zapatos de seguridad', 'Separar las bridas con poros visibles en la soldadura.', 'Autorizó Patricia Gómez');

INSERT INTO hojas_operadores(hoja, operador, capacitado, supervisor_capacito, fecha_capacitacion) VALUES
    (1, 200, TRUE, 100, TIMESTAMP '2024-01-21 09:00:00'),
    (1, 201, FALSE, NULL, NULL),
    (2, 200, FALSE, NULL, NULL),
    (3, 201, FALSE, NULL, NULL);

INSERT INTO hojas_detalles(hoja, detalle, ubicacion_url, instrucciones) VALUES
    (1, 1, '{HTTP}/images/det1.png', 'Sujetar la pieza por la base'),
    (1, 2, '{HTTP}/images/det2.png', 'Pasar la lima en un solo sentido'),
    (2, 1, '{HTTP}/images/det3.png', 'Medir en tres puntos'),
    (3, 1, '{HTTP}/images/det1.png', 'Revisar el cordón de soldadura');
